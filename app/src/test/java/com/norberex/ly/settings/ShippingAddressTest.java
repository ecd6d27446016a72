/*
 * Walks one shipping address through its whole life, starting from the settings screen. It opens
 * the address manager and adds an address, checking first that an empty consignee is refused. It
 * picks a region on three linked number wheels and checks the stored address on the server. It
 * then reopens the same address to change the consignee, and opens it again from the same intent
 * to delete it. Each return to the manager is simulated by pausing and resuming it, which makes
 * the list reload. The same State.Address object is checked before and after the change, so the
 * server must edit it in place.
 */
package com.norberex.ly.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.settings.SettingsActivity_;
import com.norberex.ly.ui.activities.user.AddOrModifyShippingAddressActivity;
import com.norberex.ly.ui.activities.user.ShippingAddressMgrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipping addresses, from the settings screen: list, add with the region picker, modify, delete. */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest {

    @Test
    public void addModifyAndDeleteAnAddress() {
        User user = TestServer.login();
        State st = TestServer.get().state;
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.mMyAddressItemButton).performClick();
        ActivityController<ShippingAddressMgrActivity> mgr = Robolectric.buildActivity(ShippingAddressMgrActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ListView list = mgr.get().findViewById(R.id.mListView);
        // Waits for the first asynchronous load to set the list's adapter while the manager is
        // still open.
        TestServer.waitFor(() -> !mgr.get().isFinishing() && list.getAdapter() != null);

        // add: an empty consignee is refused before any call, then the form with a picked region is saved
        mgr.get().findViewById(R.id.mRightText).performClick();
        AddOrModifyShippingAddressActivity add = Robolectric.buildActivity(AddOrModifyShippingAddressActivity.class,
                shadowOf(mgr.get()).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.mSaveAddressButton).performClick();
        // The click is refused locally, shown only by a toast asking for the consignee.
        assertEquals(add.getString(R.string.toast_input_receiving_name), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.mConsigneeEditText)).setText("李四");
        ((EditText) add.findViewById(R.id.mPhoneNumberEditText)).setText("13912345678");
        ((EditText) add.findViewById(R.id.mDetailedAddressEditText)).setText("体育西路100号");
        ((EditText) add.findViewById(R.id.mPostcodeEditText)).setText("510620");
        TestServer.waitFor(() -> { // the picker opens once city.json is read; a tap before that does nothing
            add.findViewById(R.id.mProvincesCityAndAreaSelectButton).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Three wheels for province, city and county, in that order.
        NumberPicker[] wheels = wheels(picker);
        wheels[0].setValue(2); // 广东省: the city and county wheels follow
        // NumberPicker.setValue does not notify the listener, so the listener is called by hand,
        // from value 0 to 2, to fill the city and county wheels.
        shadowOf(wheels[0]).getOnValueChangeListener().onValueChange(wheels[0], 0, 2);
        wheels[2].setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The region text joins the three picked names with no separator.
        assertEquals("广东省广州市天河区", ((TextView) add.findViewById(R.id.mProvincesCityAndAreaTextView)).getText().toString());
        add.findViewById(R.id.mSaveAddressButton).performClick();
        // The activity finishes once the server has accepted the save.
        TestServer.waitFor(add::isFinishing);
        State.Address saved;
        synchronized (st) {
            // findFirst().get() throws if the server stored no address for this user.
            saved = st.addresses.stream().filter(a -> a.uid.equals(user.id)).findFirst().get();
        }
        // The stored detail is the region text followed by the typed street address.
        assertEquals("广东省广州市天河区体育西路100号", saved.addressDetail);
        assertEquals(1, saved.defaultFlag);

        // the list shows it on return; a tap opens it for modifying
        mgr.pause().resume();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2); // the spacer header and the address
        // Position 1 skips the spacer header at position 0.
        shadowOf(list).performItemClick(1);
        // This intent is kept so that the delete step can open the same address again.
        Intent edit = shadowOf(mgr.get()).getNextStartedActivity();
        AddOrModifyShippingAddressActivity modify = Robolectric.buildActivity(AddOrModifyShippingAddressActivity.class, edit).setup().get();
        EditText consignee = modify.findViewById(R.id.mConsigneeEditText);
        assertEquals("李四", consignee.getText().toString());
        consignee.setText("王五");
        modify.findViewById(R.id.mSaveAddressButton).performClick();
        TestServer.waitFor(modify::isFinishing);
        assertEquals(modify.getString(R.string.toast_address_update_successful), ShadowToast.getTextOfLatestToast());
        synchronized (st) {
            // saved is the object read before the change, so this passes only if the server
            // updated that object in place.
            assertEquals("王五", saved.name);
        }

        // delete from the same screen
        AddOrModifyShippingAddressActivity delete = Robolectric.buildActivity(AddOrModifyShippingAddressActivity.class, edit).setup().get();
        // On a screen opened for an existing address, the submit button deletes that address.
        delete.findViewById(R.id.mSubmitButton).performClick();
        TestServer.waitFor(delete::isFinishing);
        synchronized (st) {
            assertNull(st.addresses.stream().filter(a -> a.uid.equals(user.id)).findFirst().orElse(null));
        }
        mgr.pause().resume();
        // Only the spacer header is left.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    /**
     * Takes the dialog's custom view as a row and casts its first three children to NumberPicker;
     * any other layout makes the cast throw.
     */
    private static NumberPicker[] wheels(AlertDialog dialog) {
        android.view.ViewGroup row = (android.view.ViewGroup) shadowOf(dialog).getView();
        NumberPicker[] out = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            out[i] = (NumberPicker) row.getChildAt(i);
        }
        return out;
    }
}
