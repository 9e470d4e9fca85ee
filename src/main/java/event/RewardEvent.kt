package event

/**
 * Posted on the EventBus when the user asks to watch a reward video to unlock a locked fortune
 * period; the fortune tab starts the video.
 */
class RewardEvent
