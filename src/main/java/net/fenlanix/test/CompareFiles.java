/*
 * Compares two files line by line and prints the byte values of each pair of same-position lines
 * that differ, or, when no second file is given, the bytes of every line of one file. main builds
 * an instance and go() runs the comparison on two fixed paths, printing any exception's stack
 * trace. Lines are decoded with the platform charset and re-encoded by getBytes, so printed bytes
 * lack line terminators.
 */
package net.fenlanix.test;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CompareFiles {

	public static void main(String args[]) {
		CompareFiles cf = new CompareFiles();
		cf.go();
	}

	private void go() {
		File f1 = new File(
				"/Users/devuser/eclipse/myws/office2html/test/test1/pic0.wmf");
		File f2 = new File(
				"/Users/devuser/eclipse/myws/office2html/test/zip/ppt/media/image7.wmf");
		try {
			go(f1, f2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are paired purely by position, so one inserted line makes every later pair print as
	 * different. A null f2 switches to a single-file dump.
	 */
	private void go(File f1, File f2) throws Exception {

		if (f2 == null) {
			dumpFile(f1);
			return;
		}
		// Open the file
		InputStream fstream = new FileInputStream(f1);
		// Convert our input stream to a DataInputStream
		DataInputStream in1 = new DataInputStream(fstream);
		BufferedReader br1 = new BufferedReader(new InputStreamReader(
				in1));
		InputStream fstream2 = new FileInputStream(f2);
		// Convert our input stream to a DataInputStream
		DataInputStream in2 = new DataInputStream(fstream2);
		BufferedReader br2 = new BufferedReader(new InputStreamReader(
				in2));
		String strLine1, strLine2;
		// Stop as soon as either file runs out of lines
		while ((strLine1 = br1.readLine()) != null
				&& (strLine2 = br2.readLine()) != null) {
			if (strLine1.equals(strLine2)) {
				continue;
			}
			debug(strLine1, strLine2);
		}
	}

	private void dumpFile(File f1) throws Exception {
		// Open the file
		InputStream fstream = new FileInputStream(f1);
		// Convert our input stream to a DataInputStream
		DataInputStream in1 = new DataInputStream(fstream);
		BufferedReader br1 = new BufferedReader(new InputStreamReader(
				in1));

		String strLine1;
		while ((strLine1 = br1.readLine()) != null) {
			dump(strLine1);
		}
	}

	/**
	 * Prints each byte as a signed decimal from -128 to 127 with a trailing space, with no newline
	 * between lines; after any byte equal to 14 it prints a blank line, "got it" and another blank
	 * line.
	 */
	private void dump(String strLine1) {
		byte b1[] = strLine1.getBytes();
		byte eof = 14;
		for (byte c : b1) {
			System.out.print( c +" " );
			if (c == eof)
			{
				System.out.println("");
				System.out.println("got it");
				System.out.println("");
			}
		}
	}

	/**
	 * Prints the two lines as "1 : " and "2 : " rows of signed byte values so they can be compared
	 * column by column.
	 */
	private void debug(String strLine1, String strLine2) {
		byte b1[] = strLine1.getBytes();
		System.out.print("1 : ");

		for (byte c : b1) {
			System.out.print( c +" " );
		}
		System.out.println("");
		byte b2[] = strLine2.getBytes();
		System.out.print("2 : ");

		for (byte c2 : b2) {
			System.out.print( c2 +" ");
		}
		System.out.println("");
	}

}
