package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class AddressItemClick implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final ArrayList addresses;
    public final boolean outgoing;
    public final Consumer callback;
    public final boolean flag;
    public final AddressListRefresh refresher;

    public AddressItemClick(MainActivity activity, ArrayList arrayList, boolean z, Consumer consumer, boolean z2, AddressListRefresh addressListRefresh) {
        this.activity = activity;
        this.addresses = arrayList;
        this.outgoing = z;
        this.callback = consumer;
        this.flag = z2;
        this.refresher = addressListRefresh;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        MainActivity activity = this.activity;
        activity.getClass();
        String str = (String) this.addresses.get(i);
        java.util.List loc = MailAppUtils.loadTranslationTargets(activity.getSharedPreferences("appearance", 0), this.outgoing);
        Consumer consumer = this.callback;
        if (consumer != null && loc.size() > 1 && this.flag) {
            consumer.accept(str);
            return;
        }
        String string = activity.getString(this.outgoing ? R.string.sending_language : 2131624501);
        String string2 = activity.getString(R.string.add_language_question, new Object[]{MailAppUtils.languageLabel(str, activity.getCurrentLocale())});
        ActivityAlertBuilder themedAlertBuilder = new ActivityAlertBuilder(activity, activity);
        AccountChoiceListener accountChoiceListener = new AccountChoiceListener(activity, this.outgoing, str, this.refresher, consumer);
        AlertDialog create = themedAlertBuilder.setTitle(string).setMessage(string2).setPositiveButton(R.string.add, accountChoiceListener).setNegativeButton(consumer == null ? R.string.close : R.string.cancel, new DialogActionListener(consumer, 4, str)).create();
        create.setCanceledOnTouchOutside(false);
        create.show();
        activity.styleDialog(create);
    }
}
