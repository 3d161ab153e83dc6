package com.bradalin.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.LocaleUtils;
import com.bradalin.common.view.selection.adapter.SelectionAdapter;
import com.bradalin.common.view.selection.model.SelectionTemplate;
import com.bradalin.common.view.selection.model.SelectionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the languages the app keeps (en, zh, ja, as setLanguage allows) with the current one
 * marked. A new choice is stored through LocaleUtils and the app restarts at MainActivity, whose
 * setLanguage then applies it.
 */
public class LanguageActivity extends BaseActivity {

    private static final Locale[] LOCALES = {LocaleUtils.LOCALE_ENGLISH, Locale.CHINESE, Locale.JAPANESE};

    private List<SelectionTemplate> items = new ArrayList<>();

    public static void start(Context context) {
        Intent starter = new Intent(context, LanguageActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_language);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SelectionAdapter selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    /**
     * One row per language, named in that language, with a line after each. Row ids are the
     * index in LOCALES plus one, so line rows (id 0) match no language.
     */
    @Override
    public void initData() {
        String current = LocaleUtils.getUserLocale(this).getLanguage();
        items.clear();
        for (int i = 0; i < LOCALES.length; i++) {
            int mark = LOCALES[i].getLanguage().equals(current) ? R.mipmap.ic_check2_pressed : 0;
            items.add(new SelectionTemplate(SelectionType.TYPE_RIGHT_IMAGE_DEFAULE, i + 1,
                    LOCALES[i].getDisplayLanguage(LOCALES[i]), mark, false));
            items.add(SelectionTemplate.addLine());
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int typeId = items.get(position).getId();
            if (typeId == 0) {
                return;
            }
            Locale locale = LOCALES[typeId - 1];
            // The current language needs no restart.
            if (locale.getLanguage().equals(LocaleUtils.getUserLocale(LanguageActivity.this).getLanguage())) {
                finish();
                return;
            }
            LocaleUtils.updateLocale(LanguageActivity.this, locale);
            // Every open screen was built in the old language, so the task is cleared and the
            // main screen starts again.
            AppManager.finishAllActivity();
            Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };
}
