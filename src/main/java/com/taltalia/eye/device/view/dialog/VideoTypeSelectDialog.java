/*
 * A deprecated list dialog subclass holding two parallel static tables: four channel type values
 * and, at the same index, the string resource naming each.
 */
package com.taltalia.eye.device.view.dialog;

import com.golite.eye.R;
import com.timmy.tdialog.list.TListDialog;

@Deprecated
public class VideoTypeSelectDialog extends TListDialog {

    private static int[] channelTypeValues = {255, 1, 2, 4};

    private static int[] channelTypeNames = {
            R.string.str_all,
            R.string.channel_type1,
            R.string.channel_type2,
            R.string.channel_type3
    };

}
