/*
 * Checked exception holding only a message, which goes unchanged to Exception.
 */
package wpath;

class ErrorPathException extends Exception {
    public ErrorPathException(String message){
		super(message);
	}
}
