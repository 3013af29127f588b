package com.quarinor.phicloud.view;

public class SearchEditText extends android.widget.EditText {
}
