package com.SyleNex.practice.speaknlearn;

class MouthAnimationTask {
	/**
	 * Holds only the avatar, so lip runnables can reach its views.
	 */
	public CAFragmentAvatar avatar;

	public MouthAnimationTask(CAFragmentAvatar avatar) {
		this.avatar = avatar;
	}
}
