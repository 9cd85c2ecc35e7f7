package com.lanrera.fullmp3.tatadev;

/**
 * The progress of a playlist store or expander job.
 */
enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
