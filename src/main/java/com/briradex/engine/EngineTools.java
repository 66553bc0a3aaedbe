/*
 * Static helpers. One builds a repeatable placeholder username from an ID, one builds a random
 * filler chat line, and three build nested directory segments by bucketing numeric IDs with
 * integer division.
 */
package com.briradex.engine;

import java.util.Random;

public class EngineTools {

	public static String getRandomYetIDPredictableUsername(int id) {
		// Seeding with the ID makes the sequence, and so the name, identical for the same ID on
		// every call. Adding, removing or reordering any nextFloat() call changes the names
		// produced for every ID.
		Random rgen = new Random(id);

		String username = "";


		//first name
		if(rgen.nextFloat() > 0.92f) {
			username += "npc" + "Robert ";
		} else if(rgen.nextFloat() > 0.87f) {
			username += "npc" + "Julie ";
		} else if(rgen.nextFloat() > 0.87f) {
			username += "npc" + "Steven ";
		} else if(rgen.nextFloat() > 0.87f) {
			username += "npc" + "Tod ";
		} else if(rgen.nextFloat() > 0.82f) {
			username += "npc" + "Nadia ";
		} else if(rgen.nextFloat() > 0.72f) {
			username += "npc" + "Sancha ";
		} else if(rgen.nextFloat() > 0.62f) {
			username += "npc" + "Jerry ";
		} else if(rgen.nextFloat() > 0.62f) {
			username += "npc" + "Manu ";
		} else if(rgen.nextFloat() > 0.52f) {
			username += "npc" + "Natahlhiya ";
		} else {
			username += "npc" + "Ali ";
		}

		//last name
		if(rgen.nextFloat() > 0.87f) {
			username += "Howard";
		} else if(rgen.nextFloat() > 0.85f) {
			username += "Stevenson-Borrows";
		} else if(rgen.nextFloat() > 0.84f) {
			username += "Josef";
		} else if(rgen.nextFloat() > 0.72f) {
			username += "Alladin";
		} else if(rgen.nextFloat() > 0.72f) {
			username += "Thor";
		} else if(rgen.nextFloat() > 0.72f) {
			username += "Jasper-Huygens";
		} else if(rgen.nextFloat() > 0.72f) {
			username += "Cosmo Kramer";
		} else if(rgen.nextFloat() > 0.62f) {
			username += "Kruschevenstein";
		} else {
			username += "van Alibastersvenson";
		} 


		// Twelve independent draws, each appending its letter with about a 28% chance, so suffixes
		// vary in length from none to twelve letters.
		if(rgen.nextFloat() > 0.72f) {
			username += "a";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "b";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "c";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "d";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "e";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "f";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "b";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "z";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "m";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "m";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "l";
		} 

		if(rgen.nextFloat() > 0.72f) {
			username += "b";
		} 

		// nextInt(900) gives 0 to 899, and "3" is appended as text. For example, 57 becomes "573".
		username += rgen.nextInt(900) + "3";

		return username;
	}

	public static String getRandomChatMessage () {
		// Unseeded, so the output differs between calls, unlike the username generator.
		Random rgen = new Random();

		String outp = "";

		// This chain has no final else, so the first word may be missing.
		if(rgen.nextFloat() > 0.82f) {
			outp += "fun ";
		} else if(rgen.nextFloat() > 0.72f) {
			outp += "like ";
		} else if(rgen.nextFloat() > 0.67f) {
			outp += "playing ";
		} else if(rgen.nextFloat() > 0.57f) {
			outp += "she ";
		} else if(rgen.nextFloat() > 0.47f) {
			outp += "when ";
		} else if(rgen.nextFloat() > 0.47f) {
			outp += "dick ";
		} else if(rgen.nextFloat() > 0.47f) {
			outp += "ass ";
		} else if(rgen.nextFloat() > 0.17f) {
			outp += "we ";
		} 

		if(rgen.nextFloat() > 0.72f) {
			outp += "chats ";
		} else if(rgen.nextFloat() > 0.47f) {
			outp += "really ";
		} else {
			outp += "u ";
		} 

		if(rgen.nextFloat() > 0.72f) {
			outp += "lol ";
		} else if(rgen.nextFloat() > 0.67f) {
			outp += "when ";
		} else if(rgen.nextFloat() > 0.67f) {
			outp += "sick! ";
		} else if(rgen.nextFloat() > 0.67f) {
			outp += "haha ";
		} else if(rgen.nextFloat() > 0.47f) {
			outp += "fuck ";
		}

		if(rgen.nextFloat() > 0.89f) {
			outp += "my username ";
		} else if(rgen.nextFloat() > 0.85f) {
			outp += "met some friends ";
		} else if(rgen.nextFloat() > 0.77f) {
			outp += "hanging out ";
		} else if(rgen.nextFloat() > 0.67f) {
			outp += "on xbox ";
		} else if(rgen.nextFloat() > 0.67f) {
			outp += "message ";
		} else if(rgen.nextFloat() > 0.67f) {
			outp += "sayin ";
		} else if(rgen.nextFloat() > 0.47f) {
			outp += "bitch ";
		}  else if(rgen.nextFloat() > 0.67f) {
			outp += "rofl ";
		} else {
			outp += "I ";
		}

		if(rgen.nextFloat() > 0.84f) {
			// Appends the whole text so far to itself. For example, "we u " becomes "we u  and we
			// u ". A later " to " step repeats the already doubled text, so the length can grow
			// quickly.
			outp += " and " + outp;
		}

		if(rgen.nextFloat() > 0.91f) {
			outp += " to " + outp;
		}

		if(rgen.nextFloat() > 0.96f) {
			outp += " of the " + outp;
		}

		if(rgen.nextFloat() > 0.91f) {
			outp += "?";
		} else if(rgen.nextFloat() > 0.91f) {
			outp += "!";
		} 

		return outp;

	}

	public static String getProfPicSubDirs(int userID) {

		// Example: userID 1234567890 gives b=1, m=1234 and t=1234567, so the result is
		// "b1/m1234/t1234567/". Each level is the same ID divided more finely.
		int b = userID / 1000000000;
		String d1 = "b"+b+"/";

		int m = userID / 1000000;
		String d2 = "m"+m+"/";

		int t = userID / 1000;
		String d3 = "t"+t+"/";

		String dirs = d1+d2+d3;

		return dirs;
	}
	
	public static String getThreadFeatureSubDirs(int objectGroupID, int threadID) {

		// Groups by thousands of the group ID, then by the exact group ID, then by the thread ID
		// as in getProfPicSubDirs(). For example, group 4521 and thread 70001 give
		// "wg4/w4521/b0/m0/t70/".
		int wg = objectGroupID / 1000;
		String d1 = "wg"+wg+"/";
		
		int w= objectGroupID;
		String d2 = "w"+w+"/";
		
		int b = threadID / 1000000000;
		String d3 = "b"+b+"/";

		int m = threadID / 1000000;
		String d4 = "m"+m+"/";

		int t = threadID / 1000;
		String d5 = "t"+t+"/";
		
		String dirs = d1+d2+d3+d4+d5;

		return dirs;
	}
	
	public static String getPostFeatureSubDirs(int objectGroupID, int threadID, int postID) {

		int wg = objectGroupID / 1000;
		String d1 = "wg"+wg+"/";
		
		int w= objectGroupID;
		String d2 = "w"+w+"/";
		
		int b = threadID / 1000000000;
		String d3 = "b"+b+"/";

		int m = threadID / 1000000;
		String d4 = "m"+m+"/";

		int t = threadID / 1000;
		String d5 = "t"+t+"/";
	
		// Adds a post-level bucket of thousands after the thread path. For example, postID 2500
		// adds "pt2/".
		int pt = postID / 1000;
		String d6 = "pt"+pt+"/";
		
		String dirs = d1+d2+d3+d4+d5+d6;

		return dirs;
	}



}
