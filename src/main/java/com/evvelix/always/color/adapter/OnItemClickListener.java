package com.evvelix.always.color.adapter;

import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.model.RecordEntity;

/**
 * 列表项点击事件 - 监听器
 */
public interface OnItemClickListener {

    /**
     * 列表项点击事件回调
     *
     * @param position 当前点击的列表项
     * @param itemInfo 列表项数据
     * @param record 绘画数据
     */
    void onItemClick(int position, ItemInfo itemInfo, RecordEntity record);
}
