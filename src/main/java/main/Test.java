/*
 * Declares a program entry point whose main method does nothing when run.
 */
package main;

public class Test {

    public static void main(String[] args) {
    }
}
