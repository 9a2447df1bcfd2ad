/*
 * Checks RecomDataManager.parseRecommends on a two-group array whose first group has an empty
 * product list. Only the second group, cid 3, is returned, and the cache read back afterwards
 * holds one group as well.
 */
package com.pelremex.android.biz;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelremex.android.biz.bean.RecommendBean;

@RunWith(RobolectricTestRunner.class)
public class RecomDataManagerTest {

	@Test
	public void aGroupWithoutProductsIsLeftOutAndTheGroupsAfterItKept() throws Exception {
		List<RecommendBean> recommends = RecomDataManager.parseRecommends(new JSONArray("["
				+ "{\"cid\":\"1\",\"cname\":\"粮油生鲜/零食\",\"list\":[]},"
				+ "{\"cid\":\"3\",\"cname\":\"酒水饮料/乳品\",\"list\":[{\"id\":\"1051\",\"name\":\"纯牛奶 250ml*12盒\",\"price\":\"49.90\"}]}]"));
		assertEquals(1, recommends.size());
		assertEquals("3", recommends.get(0).getCateId());
		assertEquals(1, RecomDataManager.getRecommendDataFromCache().size());
	}
}
