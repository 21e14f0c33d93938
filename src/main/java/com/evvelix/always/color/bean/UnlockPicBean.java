/*
 * Unlock state: a remaining count and a list of ids that starts out empty.
 */
package com.evvelix.always.color.bean;

import java.util.ArrayList;
import java.util.List;

public class UnlockPicBean  {

    public int remain;
    public List<String> uuids = new ArrayList<>();
}
