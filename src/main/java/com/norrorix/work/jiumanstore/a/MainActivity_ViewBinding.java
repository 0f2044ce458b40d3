/*
 * Binds the twelve bottom-bar views of MainActivity in the Butter Knife style: the constructor
 * looks up each id in the source view and assigns the matching field on the target, and unbind
 * releases them. Every lookup uses findRequiredViewAsType, so the layout must contain each id with
 * a compatible view type. unbind sets every field back to null and drops the target. A second
 * unbind call throws, because the cleared target is the sign that unbinding already happened.
 */
package com.norrorix.work.jiumanstore.a;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrorix.work.jiumanstore.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    public MainActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each string names the field, so a failed lookup or type mismatch produces an error that
        // says which field and id failed.
        target.mHome_Img = Utils.findRequiredViewAsType(source, R.id.home_img, "field 'mHome_Img'", ImageView.class);
        target.mHome_Text = Utils.findRequiredViewAsType(source, R.id.home_text, "field 'mHome_Text'", TextView.class);
        target.mHome_View = Utils.findRequiredViewAsType(source, R.id.home_view, "field 'mHome_View'", LinearLayout.class);
        target.mStudy_Img = Utils.findRequiredViewAsType(source, R.id.study_img, "field 'mStudy_Img'", ImageView.class);
        target.mStudy_Text = Utils.findRequiredViewAsType(source, R.id.study_text, "field 'mStudy_Text'", TextView.class);
        target.mStudy_View = Utils.findRequiredViewAsType(source, R.id.study_view, "field 'mStudy_View'", LinearLayout.class);
        target.mOto_Img = Utils.findRequiredViewAsType(source, R.id.oto_img, "field 'mOto_Img'", ImageView.class);
        target.mOto_Text = Utils.findRequiredViewAsType(source, R.id.oto_text, "field 'mOto_Text'", TextView.class);
        target.mOto_View = Utils.findRequiredViewAsType(source, R.id.oto_view, "field 'mOto_View'", LinearLayout.class);
        target.mMine_Img = Utils.findRequiredViewAsType(source, R.id.mine_img, "field 'mMine_Img'", ImageView.class);
        target.mMine_Text = Utils.findRequiredViewAsType(source, R.id.mine_text, "field 'mMine_Text'", TextView.class);
        target.mMine_View = Utils.findRequiredViewAsType(source, R.id.mine_view, "field 'mMine_View'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // this.target is null only after a previous unbind, so a repeated call fails here instead
        // of silently writing nulls again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mHome_Img = null;
        target.mHome_Text = null;
        target.mHome_View = null;
        target.mStudy_Img = null;
        target.mStudy_Text = null;
        target.mStudy_View = null;
        target.mOto_Img = null;
        target.mOto_Text = null;
        target.mOto_View = null;
        target.mMine_Img = null;
        target.mMine_Text = null;
        target.mMine_View = null;

        this.target = null;
    }
}
