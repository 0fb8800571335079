/*
 * Checked exception Wpath listings throw when an existing path is not a directory.
 */
package wpath;

class NotADirectoryException extends Exception {
    public NotADirectoryException(String message){
		super(message);
	}
}
