package com.eltelor.dts.client;

/**
 * A <code>DTSException</code> object is used to produce errors associated
 * with the DTS.  Nested exceptions are included and will contain the actual
 * error generated from those components.
 */
public class DTSException extends java.lang.Exception {
   private Exception nested_exception;
   private String message;
   /**
    * Public constructor to use when only the nested exception is
    * specified.  The <code>String</code> returned by <code>getMessage</code>
    * will include the text of the nested exception.
    *
    * @param nested_exception the nested exception to include in this exception
    */
   public DTSException(Exception nested_exception) {
      this.nested_exception = nested_exception;
   }
   /**
    * Public constructor to use when only the message passed as a parameter is
    * to be specified.
    *
    * @param message the message text associated with this exception.
    */
   public DTSException(String message) {
      this.message = message;
   }
   /**
    * Public constructor to use when both string text and a nested exception are
    * specified.  The <code>String</code> returned by <code>getMessage</code>
    * will include the text of the string passed in as well as the nested
    * exception.
    *
    * @param message the message text associated with this exception.
    * @param nested_exception the nested exception to include in this exception
    */
   public DTSException(String message, Exception nested_exception) {
      this.message = message;
      this.nested_exception = nested_exception;
   }
   /**
    * Returns a String containing a fully formatted message containing both
    * the raw error message and nested exception error if it was passed upon
    * object creation.
    *
    * @return the message associated with this exception (or one nested)
    */
   public String getMessage() {
      // Without a nested exception, only the message text is returned.
      if (nested_exception == null) {
         return message;
      } else {
         // For example, message "Bad reply" with a nested message "timeout" gives "Bad reply
         // Nested exception: timeout".
         return message + " Nested exception: " + nested_exception.getMessage();
      }
   }
   /**
    * Returns the nested exception such that specific information from that
    * exception can be extracted.
    *
    * @return the nested exception associated with this exception
    */
   public Exception getNestedException() {
      return nested_exception;
   }
}
