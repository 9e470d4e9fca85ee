/*
 * Joins main-thread component behavior and the Scheduler interface in one abstract base.
 */
package app.base

import component.MainThreadComponent
import component.Scheduler

abstract class BaseComponent : MainThreadComponent(), Scheduler
