/*
 * Replacement of the SmartFoxServer 2X client API (UserVariable). getType(): 0 null, 1 bool, 2 int,
 * 3 double, 4 string.
 */
package sfs2x.client.entities.variables;

public interface UserVariable
{
	String getName();

	int getType();

	Integer getIntValue();

	Double getDoubleValue();
}
