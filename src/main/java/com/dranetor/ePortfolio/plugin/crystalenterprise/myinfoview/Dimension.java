/*
 * Splits a size string into an integer magnitude and a trailing unit, so the magnitude can be
 * changed and the string rebuilt by toString.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

/**
 * internal util class for manipulating dimension strings (for height and width)
 */
public class Dimension {

    private String m_unit;
    public int m_magnitude;

    public Dimension(String s) {
        int iUnit = -1;
        // Scanning from the end finds the last digit: "300px" gives iUnit 3, magnitude 300 and
        // unit "px". A string with no digit throws.
        for(int i = s.length()-1; i >= 0; --i) {
            if(Character.isDigit(s.charAt(i))) {
                iUnit = i+1;
                break;
            }
        }

        if(iUnit < 0) {
            throw new IllegalArgumentException();
        }

        m_magnitude = (Integer.parseInt(s.substring(0, iUnit)));
        m_unit = s.substring(iUnit);
    }

    public String toString() {
        return String.valueOf(m_magnitude)+m_unit;
    }
}
