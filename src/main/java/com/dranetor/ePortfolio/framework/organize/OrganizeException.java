package com.dranetor.ePortfolio.framework.organize;

/**
 * Exception specific to organization errors.
 *
 */
public class OrganizeException extends Exception {

    /**Creates an OrganizeException
     *
     */
    OrganizeException() {
        super();
    }

    /**Creates an OrganizeException with a specific message
     *
     * @param desc The message
     */
    OrganizeException(String desc) {
        super(desc);
    }

    /**Creates an OrganizeException from another Exception
     *
     * @param e The parent exception
     */
    OrganizeException(Exception e) {
        // Only the message is kept. The cause and its stack trace are not attached.
        super(e.getMessage());
    }
}
