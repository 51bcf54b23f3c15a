package com.taltalia.eye.player.model;

import com.qing.mvpart.base.BaseModel;
import com.taltalia.eye.contract.PlayerContract;

/**
 * Adds nothing to BaseModel beyond implementing PlayerContract.Model.
 */
public class PlayerModel extends BaseModel implements PlayerContract.Model {

}
