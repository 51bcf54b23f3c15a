/*
 * Answers state queries about a PlayerCore by comparing its raw GetPlayerState code: isPlayable is
 * true on 1 and isPlaying on 6. A null player is neither.
 */
package com.taltalia.eye.file.data;

import com.Player.Core.PlayerCore;
import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.file.contract.PlayerContract;

public class PlayerStateCheckerImpl extends BaseModel implements PlayerContract.PlayerCheckModel {

    @Override
    public boolean isPlayable(PlayerCore player) {
        return player != null && player.GetPlayerState() == 1;
    }

    @Override
    public boolean isPlaying(PlayerCore player) {
        return player != null && player.GetPlayerState() == 6;
    }

}
