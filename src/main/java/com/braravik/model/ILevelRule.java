package com.braravik.model;

import com.braravik.entity.LocInfo;

import java.util.ArrayList;

/**
 * Level names are the strings from LocInfo.myLevel(). Implementations turn them into integer
 * values for comparison, and LayerRlue forwards each call to one implementation.
 */
public interface ILevelRule {
	
	/**
     * 计算传进来的 info 的级别
     * @param info
     * @return
     */
    public int calLevelValue(LocInfo info);

    /**
     * 计算特定字符串的级别
     * @param level
     * @return
     */
    public int calLevelValue(String level);

    /**
     * 获取下一级的描述字符串
     * @param level
     * @return
     */
    public String getNextLevel(String level);

    /**
     * * 比较两个 info 的级别，返回级别较高的字符串
     * @param locInfoA
     * @param locInfoB
     * @return
     */
    public String getMaxLevel(LocInfo locInfoA, LocInfo locInfoB);

    /**
     * 根据级别判断走那种连线
     * @param miniCommonLevel 公共父节点的级别描述
     * @param checkInfo
     * @return
     */
    public String getLinkLevel(String miniCommonLevel,LocInfo checkInfo);

    /**
     * 根据传入的层级以及该点所关联的地点，得到下一个需要并入的级别
     * @param levelValue
     * @param groups
     * @return
     */
    public int getNextFuseLevelValue(int levelValue, ArrayList<LocInfo> groups);
}
