package login;

import android.content.Context;
import android.content.Intent;

import com.chat.ruletka.R;
import com.chat.ruletka.WebInfoActivity;
import com.model.uimodels.webInfoModel.WebInfoModel;
import com.telbelia.socialNetwork.NetworkURLPrefix;
import com.ui.view.socialLogin.SocialLoginView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tap on a link of the agreement text; the link's id is the page (terms or privacy), which opens
 * in WebInfoActivity. The int picks the owner's links (0: the sign-in agreement).
 */
public final class LinkSpan implements Function1<String, Unit> {
    private final SocialLoginView view;
    private final int id;

    public LinkSpan(SocialLoginView view, int id) {
        this.view = view;
        this.id = id;
    }

    @Override
    public Unit invoke(String page) {
        Context context = view.getContext();
        WebInfoModel model = new WebInfoModel();
        model.requestPage = page;
        model.headerTtitle = context.getString(NetworkURLPrefix.PRIVACY.getString().equals(page) ? R.string.agreement_privacy_title : R.string.agreement_terms_title);
        context.startActivity(new Intent(context, WebInfoActivity.class).putExtra("webInfo", model));
        return Unit.INSTANCE;
    }
}
