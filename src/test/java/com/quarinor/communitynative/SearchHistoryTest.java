package com.quarinor.communitynative;

import static org.junit.Assert.assertEquals;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.db.historyrecord.SearchHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The search screen's history, kept in the community database: newest first, a repeated search
 * moves to the top, and only the ten newest stay.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void keepsTheTenNewestSearchesNewestFirst() {
        CommunityConfig.initApplication(RuntimeEnvironment.getApplication());
        SearchHistoryDao history = SearchHistoryDao.getInstance();
        history.clear();
        for (int i = 1; i <= 12; i++) {
            history.insert("router " + i);
        }
        history.insert("router 5");

        List<String> records = history.queryMatchedRecords();
        assertEquals(10, records.size());
        assertEquals(Arrays.asList("router 5", "router 12", "router 11", "router 10", "router 9",
                "router 8", "router 7", "router 6", "router 4", "router 3"), records);
    }
}
