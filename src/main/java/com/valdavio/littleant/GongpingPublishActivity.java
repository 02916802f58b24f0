/*
 * Activity that only runs BaseActivity's onCreate and sets no layout of its own.
 */
package com.valdavio.littleant;

import android.os.Bundle;

import com.valdavio.littleant.base.BaseActivity;

public class GongpingPublishActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
