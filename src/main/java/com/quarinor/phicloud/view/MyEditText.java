package com.quarinor.phicloud.view;

public class MyEditText extends android.widget.EditText {
}
