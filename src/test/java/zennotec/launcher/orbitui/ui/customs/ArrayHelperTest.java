/*
 * Checks that ArrayHelper keeps a saved list of strings under its key and that a second helper on
 * the same application context reads it back unchanged and in order, while a key never saved reads
 * as an empty list.
 */
package zennotec.launcher.orbitui.ui.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArrayHelperTest {

    @Test
    public void savedListComesBackInOrderAndUnknownKeyIsEmpty() {
        ArrayHelper helper = new ArrayHelper(RuntimeEnvironment.getApplication());
        helper.saveArray("home_apps_list", new ArrayList<>(Arrays.asList("b//x", "a//y", "c")));
        assertEquals(Arrays.asList("b//x", "a//y", "c"), new ArrayHelper(RuntimeEnvironment.getApplication()).getArray("home_apps_list"));
        assertTrue(helper.getArray("no_such_key").isEmpty());
    }
}
