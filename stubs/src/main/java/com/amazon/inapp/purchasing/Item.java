// Stand-in for Amazon In-App Purchasing API v1 (com.amazon.inapp.purchasing.Item): a catalogue entry. The
// stand-in's catalogue is empty and the app only passes items on, so it holds nothing.
package com.amazon.inapp.purchasing;

public class Item
{
}
