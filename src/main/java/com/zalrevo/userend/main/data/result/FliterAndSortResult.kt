/*
 * Nested lists of filter and sort options; both null until assigned.
 */
package com.zalrevo.userend.main.data.result

class FliterAndSortResult {
    var filters: ArrayList<ArrayList<Filter>>? = null
    var sortLists: ArrayList<ArrayList<SortData>>? = null
}
