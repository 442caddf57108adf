/*
 * Overrides the history row layout with the variant that includes an icon.
 */
package app.history;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class HistoryOrderWithIconLayoutProvider extends HistoryOrderLayoutProvider {

    @Override
    public int getHistoryLayout() {
        return R.layout.history_li_order_with_icon;
    }
}
