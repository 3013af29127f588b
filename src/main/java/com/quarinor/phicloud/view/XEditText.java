package com.quarinor.phicloud.view;

public class XEditText extends android.widget.EditText {
}
