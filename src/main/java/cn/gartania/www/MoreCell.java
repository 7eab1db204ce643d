package cn.gartania.www;

/**
 * Holder of the "more" row at the end of a page.
 */
class MoreCell extends CellHolder {
}
