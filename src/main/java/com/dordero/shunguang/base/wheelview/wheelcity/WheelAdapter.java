package com.dordero.shunguang.base.wheelview.wheelcity;

public interface WheelAdapter {
    /**
     * 获取齿状数据项
     *
     * @return 该值为数据项的个数
     */
    int getItemsCount();

    /**
     * 获取齿轮条目的内容
     *
     * @param index 条目索引从0到 getItemsCount() - 1 范围内
     * @return 条目内容
     */
    String getItem(int index);

    /**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * If -1 is returned there will be used the default wheel width.
	 * 
	 * @return the maximum item length or -1
	 */
	int getMaximumLength();
}
