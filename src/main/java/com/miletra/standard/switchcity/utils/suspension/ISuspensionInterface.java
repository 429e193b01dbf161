/*
 * Lets a list item report whether a suspension header is shown for it and which tag text that
 * header uses.
 */
package com.miletra.standard.switchcity.utils.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();
    String getSuspensionTag();
}
