/*
 * Binds theme entries into the item_theme_preview layout: a localized title and subtitle, plus a
 * cover image loaded from the URL that ResourceApi builds from the cover field.
 */
package com.evvelix.always.color.adapter;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Pair;

import com.evvelix.always.color.R;
import com.evvelix.always.color.bean.ThemeBean;
import com.evvelix.always.color.util.ResourceApi;

import java.util.List;
import java.util.Locale;

public class ThemeAdapter extends SimpleListAdapter<ThemeBean> {

    public ThemeAdapter(Context context, List<ThemeBean> items) {
        super(context, R.layout.item_theme_preview, items);
    }

    private Pair<String, String> getLocalePair() {
        Locale locale;
        // On API 24 and later, the first locale in the user's list is used; earlier versions use
        // the JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return new Pair<>(language, country);
    }

    private String pickLocalizedName(ThemeBean.NameBean name, String defaultName) {

        Pair<String, String> pair = getLocalePair();

        if (name != null && pair != null) {
            String language = pair.first.toLowerCase();
            // Only the language matters: any zh locale, zh-TW included, gets zhHans, and every
            // other language gets en.
            switch (language) {
                case "en":
                    defaultName = name.en;
                    break;
                case "zh":
                    defaultName = name.zhHans;
                    break;
                default:
                    defaultName = name.en;
                    break;
            }
            // An empty localized name falls back to en; a null name object returns defaultName,
            // which is the empty string at both call sites.
            if (TextUtils.isEmpty(defaultName)) {
                defaultName = name.en;
            }
        }
        return defaultName;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, ThemeBean item, int position) {
        holder.setText(R.id.theme_preview_title, pickLocalizedName(item.Name, ""));
        holder.setText(R.id.theme_preview_subtitle, pickLocalizedName(item.Description, ""));
        String bigCover = ResourceApi.buildUrl(item.Cover);
        holder.setImage(R.id.theme_preview_image, bigCover);
    }
}
