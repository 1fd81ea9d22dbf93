/*
 * Checks that clean drops an HTMLResource element, both its tags and its content, even when line
 * breaks sit inside it, and keeps the enclosing Companion tags.
 */
package p.haeg.adapter

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastContentCleanerTest {

    @Test
    fun removesAnHtmlResourceBlockThatSpansLines() {
        val content = JSONObject().put(
            "ge_vast_content",
            "<Companion><HTMLResource>\n<div>ad</div>\n</HTMLResource></Companion>"
        )

        assertEquals("<Companion></Companion>", clean(content)!!.getString("ge_vast_content"))
    }
}
