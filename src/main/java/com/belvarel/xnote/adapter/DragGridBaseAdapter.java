package com.belvarel.xnote.adapter;

/**
 * Adapters used by a draggable grid implement this so the grid can move items and hide the dragged
 * cell.
 */
public interface DragGridBaseAdapter
{
    /**
     * 数据拖拽顺序变化
     * @param oldPosition 原来位置
     * @param newPosition 变化以后位置
     */
    public void reorderItems(int oldPosition, int newPosition);
    
    /**
     * 隐藏某一项
     * @param hidePosition 需要隐藏的位置
     */
    public void setHideItem(int hidePosition);
}
