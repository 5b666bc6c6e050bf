/*
 * Holds a context and shows a plain list dialog of strings, reporting the tapped entry to a
 * listener. The constructor sorts a raw list by the type of its first element into personnelItems
 * or categoryItems. An empty list leaves both fields null.
 */
package com.lorleto.provider.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class ItemsDialogHelper {
    private Context context;
    ArrayList<Placeholder> personnelItems;
    ArrayList<StringPair> categoryItems;

    public ItemsDialogHelper(Context context, ArrayList items) {
        super();
        this.context = context;
        // Only the first element is checked, so a mixed list is stored whole under the first
        // element's type.
        if (items.size() > 0) {
            if (items.get(0) instanceof Placeholder) {
                personnelItems = items;
            }
            if (items.get(0) instanceof StringPair) {
                categoryItems = items;
            }
        }
    }


    public void showItemsDialog(final ItemSelectionListener listener, String title, final String[] items) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null title gives a dialog with no title bar text.
        if(title!=null){
            builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The same string is passed as both id and label; for items {"A","B"}, tapping the
                // second calls onItemSelected("B", "B").
                listener.onItemSelected(items[i], items[i]);
            }
        });

        builder.show();
    }

    public interface ItemSelectionListener {
        void onItemSelected(String selectedId, String selectedItem);
    }
}
