/*
 * Daily response: a success flag, a message, a date string and the list of daily pictures.
 */
package com.evvelix.always.color.bean;

import java.util.List;

public class DailyResult {
    public String ResultMessage;
    public boolean isSuccess;
    public String Date;
    public List<ItemInfo> DailyArts;
}
