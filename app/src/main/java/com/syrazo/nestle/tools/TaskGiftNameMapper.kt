/*
 * Maps a task to its displayActivityName for use as its display text.
 */
package com.syrazo.nestle.tools

import com.syrazo.nestle.entity.TaskListEntity

private object TaskGiftNameMapper : (TaskListEntity.Task) -> CharSequence {
    override fun invoke(it: TaskListEntity.Task): CharSequence {
        return it.displayActivityName
    }
}
