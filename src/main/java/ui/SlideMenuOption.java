/*
 * Entries of the side menu; SlideMenu.getAdapter sets which appear and their order.
 */
package ui;

enum SlideMenuOption 
{
	Offered,
	Accepted,
	InProgress,
	Completed,
	Inbox,
	Directory,
	MobileMover
}
