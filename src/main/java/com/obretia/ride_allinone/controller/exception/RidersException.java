/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.obretia.ride_allinone.controller.exception;

public class RidersException extends Exception
{
   public RidersException(String detailMessage)
   {
      super(detailMessage);
   }
}
