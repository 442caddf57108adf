/*
 * Supplies the layout resource used for an order history row.
 */
package app.history;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class HistoryOrderLayoutProvider {

    public int getHistoryLayout(){
        return R.layout.history_li_order;
    }

}
