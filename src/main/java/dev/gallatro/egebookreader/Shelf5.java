/*
 * Widget provider that passes 5 to CoverWidgetProvider's constructor.
 */
package dev.gallatro.egebookreader;

import unnamed.CoverWidgetProvider;

public final class Shelf5 extends CoverWidgetProvider {
    public Shelf5() {
        super(5);
    }
}
