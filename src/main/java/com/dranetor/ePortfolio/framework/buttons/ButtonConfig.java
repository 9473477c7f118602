/*
 * Gathers button entries as a path-driven XML loader reports values: paths under "buttons/button/"
 * fill the current ButtonEntry, the closing "buttons/button" path appends that entry to a list,
 * and the closing "buttons" path turns the list into the array that getButtons returns. getButtons
 * yields null until the "buttons" path has arrived.
 */
package com.dranetor.ePortfolio.framework.buttons;

import com.dranetor.webapp.util.persistence.IPersistentSupport;

import java.util.ArrayList;
import java.util.List;

// Represents an individual application header buttons configuration file.
public class ButtonConfig implements IPersistentSupport {
  private static final String BUTTON_PREFIX = "buttons/button/";

  private ButtonEntry[] m_buttonArray;
  private ButtonEntry m_button;
  private List m_buttons;

  public void setValue(String xmlPath, Object value) {
    if (xmlPath.startsWith(BUTTON_PREFIX)) {
      if (m_button == null) {
        m_button = new ButtonEntry();
      }
      m_button.setValue(xmlPath.substring(BUTTON_PREFIX.length()), value);
    } else if (xmlPath.equals("buttons/button")) {
      if (m_buttons == null) {
        m_buttons = new ArrayList();
      }
      m_buttons.add(m_button);
      // Clearing the current entry makes the next button's first field start a fresh ButtonEntry
      // instead of overwriting this one.
      m_button = null;
    } else if (xmlPath.equals("buttons")) {
      if (null == m_buttons) {
        // A file with no button elements gives an empty array rather than null.
        m_buttonArray = new ButtonEntry[0];
      } else {
        m_buttonArray = (ButtonEntry[]) m_buttons.toArray(new ButtonEntry[m_buttons.size()]);
      }
    }
  }

  public ButtonEntry[] getButtons() {
    return m_buttonArray;
  }
}
