/*
 * Presents a list of strings as a pick-one dialog with a Cancel button and reports the choice or
 * the cancellation to listeners. showListDialog goes through replaceAndShow, which swaps out any
 * fragment tagged "LIST_DIALOG" and uses createInstance to pack the message, items, resource id
 * and image URLs into the arguments. onCreate unpacks them, and onCreateDialog picks a row style
 * from whichever source is present. A pick reaches a listener set on the fragment and also the
 * hosting activity when it implements the matching interface; cancelling works the same way.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.AppUtils;
import app.prefs.ImageLoader;

import com.obretia.ride_allinone.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialogFragment extends DialogFragment {

    private List<String> items;
    private int itemsResource;
    private String[] urls;

    private String message;

    /**
     * Listeners given through the setters are plain fields that are not saved, so a recreated
     * fragment has none. Activity listeners are looked up again each time.
     */
    private CancelListener cancelListener;
    private ItemClickListener itemClickListener;

    /**
     * Removing the old fragment in the same transaction keeps at most one list dialog under the
     * tag. executePendingTransactions applies the add before the fragment is returned.
     */
    private static ListDialogFragment replaceAndShow(FragmentActivity activity, String message, List<String> items, int itemsResource, String[] urls) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        final Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("LIST_DIALOG");
        if(frag != null) ft.remove(frag);
        final ListDialogFragment listFragment = createInstance(message, items, itemsResource, urls);
        ft.add(listFragment, "LIST_DIALOG");
        ft.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return listFragment;
    }

    /**
     * A selection first notifies the fragment's ItemClickListener with the index. It then notifies
     * an activity implementing ItemSelectListener with the index, the row text from items and the
     * dialog's message as the third argument. That activity call reads items, so it needs the
     * string list rather than a resource id.
     */
    private void onItemSelected(final DialogInterface dialogInterface, final int which) {

        if(this.itemClickListener != null) {
            this.itemClickListener.onItemClick(which);
        }
        if(getActivity() instanceof ItemSelectListener) {
            ((ItemSelectListener) getActivity()).onItemSelected(which, items.get(which), message);
        }
        dismiss();
    }


    /**
     * AlertDialog closes itself on a button press without cancelling, so the Cancel button calls
     * onCancel directly. This fires the same listeners as the back key or an outside touch.
     */
    private void onNegativeClick(final DialogInterface dialogInterface, final int which) {
        onCancel(dialogInterface);
    }

    /**
     * Runs from the show listener because AlertDialog only creates its buttons once shown; before
     * that, getButton returns null.
     */
    private void styleButtons(AlertDialog d, DialogInterface dialog) {
        Button negButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setTextColor(AppUtils.getColorCompat(getActivity(), R.color.greyText));
        negButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanova_semibold.otf"));
        d.getWindow().setBackgroundDrawableResource(R.color.lightGreyButtonBackground);
    }

    /**
     * items is cast to ArrayList for the Bundle, so callers must pass an ArrayList or null. An
     * itemsResource of -1 and null urls mark those sources as absent.
     */
    private static ListDialogFragment createInstance(String message, List<String> items, int itemsResource, String[] urls) {
        final ListDialogFragment f = new ListDialogFragment();
        final Bundle b = new Bundle();
        b.putString("MESSAGE", message);
        b.putInt("ITEMS_RESOURCE", itemsResource);
        b.putStringArrayList("ITEMS", (ArrayList<String>)items);
        b.putStringArray("URLS", urls);
        f.setArguments(b);
        return f;
    }

    public static ListDialogFragment showListDialog(FragmentActivity activity, String message, List<String> items) {
        return replaceAndShow(activity, message, items, -1, null);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Both the fragment's listener and a CancelListener activity are notified, so an activity that
     * was also passed to setCancelListener receives two calls.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {

        if(this.cancelListener != null) {
            this.cancelListener.onCancelled();
        }
        if(getActivity() instanceof CancelListener) {
            ((CancelListener) getActivity()).onCancelled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message = getArguments().getString("MESSAGE");
        itemsResource = getArguments().getInt("ITEMS_RESOURCE");
        items = getArguments().getStringArrayList("ITEMS");
        urls = getArguments().getStringArray("URLS");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_WCSDialogNoTitle);

        // The activity is used only when no listener is set yet, so one given through
        // setItemClickListener before onCreate takes priority over the activity.
        if((getActivity() instanceof ItemClickListener) && itemClickListener == null) {
            itemClickListener = (ItemClickListener) getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null or empty message skips the title; otherwise the inflated list_title view becomes
        // the custom title, which replaces the plain one.
        if(!TextUtils.isEmpty(this.message)) {
            builder.setTitle(this.message);
            final TextView titleText = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_title, null);
            titleText.setText(this.message);
            builder.setCustomTitle(titleText);
        }
        final AlertDialog dialog;

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onItemSelected(d, which);
            }
        };

        // Source order matters: URLs come first and pair with items by position, then the string
        // list, then the resource id. With none of them, the dialog shows only its Cancel button.
        if(urls != null) {
            builder.setAdapter(new ItemListAdapter(items, urls, getActivity(), R.layout.list_row_text_image, R.id.textListItem, R.id.imageListItem), listener);
        }
        else if(items != null) {
            builder.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_row_text, items), listener);
            final String[] itemStringArray = new String[items.size()];
            builder.setItems(items.toArray(itemStringArray), listener);
        }
        else if(itemsResource != -1){
            builder.setItems(itemsResource, listener);
        }

        builder.setCancelable(true);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeClick(dialog, which);
            }
        });
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                styleButtons(dialog, dialogInterface);
            }
        });
        return dialog;
    }


    public interface CancelListener {
        void onCancelled();
    }

    public interface ItemSelectListener {
        void onItemSelected(int index, String itemText, String dialogTag);
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Draws rows of text plus an image: row i shows items.get(i) and passes urls[i] to ImageLoader
     * with R.drawable.empty, so urls must be at least as long as items. A row view handed back by
     * the list is reused rather than inflated again.
     */
    public static class ItemListAdapter extends BaseAdapter {

        private final int textViewId;
        private final int imageViewId;
        private final int rowLayoutId;

        private final List<String> items;
        private final String[] urls;

        private Activity activity;

        public ItemListAdapter(final List<String> list, final String[] urls, final Activity activity,
                               final int rowLayoutId, final int id, final int imgId) {
            this.items = list;
            this.urls = urls;
            this.activity = activity;
            this.rowLayoutId = rowLayoutId;
            this.textViewId = id;
            this.imageViewId = imgId;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                final LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(this.rowLayoutId, null);
            }
            final TextView textView = (TextView) view.findViewById(this.textViewId);
            textView.setText(items.get(i));
            final ImageView imageView = (ImageView) view.findViewById(this.imageViewId);
            ImageLoader.load(this.activity, this.urls[i], imageView, R.drawable.empty);

            return view;
        }
    }
}
