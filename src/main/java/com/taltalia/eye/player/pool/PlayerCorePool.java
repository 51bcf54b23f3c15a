/*
 * Static pool of at most 30 PlayerCore objects that lives as long as the process. acquire removes
 * and returns the first idle player, release adds one back while there is room, and isFull reports
 * the cap. Each method locks on the list, so every size check and the change after it happen as
 * one step.
 */
package com.taltalia.eye.player.pool;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.service.PlayerUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 静态对象池，在app结束前一直存在
 */
public class PlayerCorePool {
    /**
     * A synchronizedList uses itself as its lock, so synchronized (pool) blocks take the same lock
     * as its own methods; iterating still needs that outer block.
     */
    private final static List<PlayerCore> pool = Collections.synchronizedList(new LinkedList<>()); //对象池

    public static PlayerCore acquire() {
        synchronized (pool) {
            if (pool.size() > 0) {
                for (Iterator<PlayerCore> iter = pool.iterator(); iter.hasNext(); ) {
                    PlayerCore player = iter.next();
                    // Busy players are skipped and stay pooled; null is returned when none is
                    // idle.
                    if (PlayerUtils.isIdle(player)) {
                        iter.remove(); //从对象池中移除，不再持有引用，表示被使用中
                        return player;
                    }
                }
            }

            return null;
        }
    }

    /**
     * 释放player到对象池中，释放成功的前提是对象池未满
     * */
    public static boolean release(PlayerCore player) {
        synchronized (pool) {
            if (pool.size() < 30) {
                // A null player is refused and returns false; there is no duplicate check, so
                // releasing the same player twice stores it twice.
                return player != null && pool.add(player);
            } else {
                return false;
            }
        }
    }

    public static boolean isFull() {
        synchronized (pool) {
            return pool.size() >= 30;
        }
    }
}
