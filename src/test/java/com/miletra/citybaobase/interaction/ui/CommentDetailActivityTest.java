package com.miletra.citybaobase.interaction.ui;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miletra.citybaobase.citycircle.CircleTestSupport;
import com.miletra.greendao.CommentJsonStringBean2;
import com.miletra.greendao.CommentJsonStringBean2Dao;
import com.miletra.greendao.DaoMaster;
import com.miletra.testsupport.ServerTest;
import com.misarix.zaozhuang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.miletra.citybaobase.interaction.ui.InteractionDetailActivityTest.row;
import static com.miletra.citybaobase.interaction.ui.InteractionDetailActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentDetailActivityTest extends ServerTest {

    @Before
    public void setUp() {
        CircleTestSupport.resetStatics();
        CircleTestSupport.logIn(server);
    }

    /** Comment 201 of post 111 (山亭小李's, with 薛城老王's reply 301), with its titles. */
    private static Intent comment(Class<?> screen) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("mTitle", "评论详情");
        i.putExtra("mRightTitle", "查看原文");
        i.putExtra("commId", "201");
        i.putExtra("pkid", "111");
        return i;
    }

    private JsonArray replies() {
        return server.store.find("comments", "commId", "201").getAsJsonArray("replyData");
    }

    @Test
    public void theCommentShowsItsRepliesTakesAReplyToAReplyAndLinksToThePost() {
        Intent i = comment(CommentDetailActivity.class);
        i.putExtra("commContent", "猫咪好可爱");
        i.putExtra("commUserNick", "山亭小李");
        i.putExtra("commTime", "2017-03-21 10:00:00");
        i.putExtra("commUserHeadPic", "http://img.example/head/2.png");
        CommentDetailActivity a = Robolectric.buildActivity(CommentDetailActivity.class, i).setup().get();
        ListView list = (ListView) a.findViewById(R.id.CommentList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("猫咪好可爱", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
        List<CommentJsonStringBean2> cached = new DaoMaster(new DaoMaster.DevOpenHelper(a, "CommentJsonStringBean2", null)
                .getWritableDatabase()).newSession().getCommentJsonStringBean2Dao().queryBuilder()
                .where(CommentJsonStringBean2Dao.Properties.CommId.eq("201")).list();
        assertTrue(cached.get(0).getJsonString().contains("是啊，太好了"));

        list.performItemClick(row(list, 0), 0, 0);
        send(a, "周末一起去看看");
        waitFor(() -> list.getAdapter().getCount() == 2);
        JsonObject reply = replies().get(1).getAsJsonObject();
        assertEquals("301", reply.get("pId").getAsString());
        assertEquals("薛城老王", reply.get("beReplyUserNick").getAsString());
        assertEquals("城市居民", reply.get("replyUserNick").getAsString());

        a.findViewById(R.id.mRightTV).performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(InteractionDetailActivity2.class.getName(), post.getComponent().getClassName());
        assertEquals("111", post.getStringExtra("pkid"));
    }

    @Test
    public void afterAReplyToAReplyTheNextReplyGoesToTheCommentItself() {
        CommentDetailActivity2 a = Robolectric.buildActivity(CommentDetailActivity2.class, comment(CommentDetailActivity2.class))
                .setup().get();
        ListView list = (ListView) a.findViewById(R.id.CommentList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("猫咪好可爱", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
        assertEquals("山亭小李", ((TextView) a.findViewById(R.id.textView1)).getText().toString());

        list.performItemClick(row(list, 0), 0, 0);
        send(a, "说得对");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("301", replies().get(1).getAsJsonObject().get("pId").getAsString());

        send(a, "大家都来看看");
        waitFor(() -> list.getAdapter().getCount() == 3);
        JsonObject reply = replies().get(2).getAsJsonObject();
        assertEquals("0", reply.get("pId").getAsString());
        assertEquals("", reply.get("beReplyUserNick").getAsString());
    }
}
