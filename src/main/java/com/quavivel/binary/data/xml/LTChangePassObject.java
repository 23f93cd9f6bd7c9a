package com.quavivel.binary.data.xml;

import android.text.TextUtils;

import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlUtils;

/**
 * Request body with the old and new password. The oldPass element comes before newPass. Both are
 * escaped, so markup characters in a password stay text.
 */
public class LTChangePassObject extends LTXmlObject {

    private static final String OLD_PASS = "oldPass";
    private static final String NEW_PASS = "newPass";

    private String _oldPass;
    private String _newPass;

    public LTChangePassObject(String oldpw, String newpw) {
        _oldPass = oldpw;
        _newPass = newpw;
    }

    @Override
    protected String fillMsg() {
        StringBuilder xml = new StringBuilder();
        xml.append(LTXmlUtils.openElement(OLD_PASS)).append(TextUtils.htmlEncode(_oldPass))
                .append(LTXmlUtils.closeElement(OLD_PASS));
        xml.append(LTXmlUtils.openElement(NEW_PASS)).append(TextUtils.htmlEncode(_newPass))
                .append(LTXmlUtils.closeElement(NEW_PASS));
        return xml.toString();
    }

}
