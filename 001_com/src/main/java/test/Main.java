/*
 * Starts the program by creating the ServerView window and showing it.
 */
package test;

public class Main {

	public static void main(String[] args) {
		new ServerView().show();
	}

}
