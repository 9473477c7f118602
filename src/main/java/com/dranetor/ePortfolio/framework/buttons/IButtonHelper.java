package com.dranetor.ePortfolio.framework.buttons;

import javax.servlet.http.HttpServletRequest;

// All header button helper classes must implement this interface.
public interface IButtonHelper {
  /**
   * Called on each request for each button that has this helper. Returning false hides the button.
   */
  public boolean isButtonDisplayed(String buttonId, HttpServletRequest request);
}
