/*
 * Widget provider that passes 3 to CoverWidgetProvider's constructor.
 */
package dev.gallatro.egebookreader;

import unnamed.CoverWidgetProvider;

public final class Shelf3 extends CoverWidgetProvider {
    public Shelf3() {
        super(3);
    }
}
