package mobi.raltator.framework.asynctask;

/**
 * 使用方式任务类型的能力 作用域控制类型的并发能力
 */
public enum HdAsyncTaskType {
	/**
	 * 串行
	 */
	SERIAL,
	/**
	 * 两个并发
	 */
	TWO_PARALLEL,
	/**
	 * 3个并发
	 */
	THREE_PARALLEL,
	/**
	 * 4个并发
	 */
	FOUR_PARALLEL,
	/**
	 * 最大化并发
	 */
	MAX_PARALLEL
}
