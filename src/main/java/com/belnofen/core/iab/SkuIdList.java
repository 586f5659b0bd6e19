package com.belnofen.core.iab;

import java.util.List;

/**
 * The remote config's pidList, such as {"id":["donate_coffee","donate_lunch"]}: the ids of the
 * products offered for donations.
 */
public class SkuIdList {
    private List<String> id;

    public List<String> getId() {
        return id;
    }
}
