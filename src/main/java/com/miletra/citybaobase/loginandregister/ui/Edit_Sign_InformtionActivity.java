package com.miletra.citybaobase.loginandregister.ui;

import com.misarix.zaozhuang.R;

/**
 * 修改个性签名: the text comes in as "sign" and goes back as "mydata" with RESULT_OK
 * (IndividualCenterActivity request code 4). The nickname screen with its own layout and toast.
 */
public class Edit_Sign_InformtionActivity extends EditInformtionActivity {

    @Override
    protected void findView() {
        findView(R.layout.edit_sign_informtion_layout, R.id.edit_sign_informtion_content, R.id.edit_sign_informtion_save);
    }

    @Override
    protected String emptyMessage() {
        return "个性签名不能为空";
    }
}
