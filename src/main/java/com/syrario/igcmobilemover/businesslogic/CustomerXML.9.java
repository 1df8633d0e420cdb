package com.syrario.igcmobilemover.businesslogic;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import java.util.ArrayList;
import java.util.List;

public class CustomerXML {
	private static List<PVOItemDamage> damages;
	public static class PVOInventoryItemDamageContainer {
		public List<PVOItemDamage> damages = new ArrayList<PVOItemDamage>();
		public List<PVOItemLocations> locations = new ArrayList<PVOItemLocations>();
		/**
		 * Starts at NONE rather than null, so an unset damage type still reads as a value.
		 */
		public PVOInventoryDamage.DamageType damageType = PVOInventoryDamage.DamageType.NONE;
	}
	public static class PVOCartonContentsContainer {
		public PVOCartonContentsContainer(){
			this.contents = new PVOCartonContents();
		}
		
		public PVOCartonContents contents;
		/**
		 * Stays null until a caller assigns it. Since it holds another item container, item and
		 * carton trees can nest.
		 */
		public PVOInventoryItemContainer detail = null;
	}
	
	public static class PVOInventoryItemContainer {
		/**
		 * Allocates every list, so on this path contents is never null, unlike the constructor
		 * taking includeContents.
		 */
		public PVOInventoryItemContainer() {
			this.contents = new ArrayList<CustomerXML.PVOCartonContentsContainer>();
			this.damages = new ArrayList<CustomerXML.PVOInventoryItemDamageContainer>();
			this.comments = new ArrayList<PVOItemComment>();
		}
		
		/**
		 * With includeContents false, contents is left null, so code reading these containers must
		 * null-check it before iterating. Damages and comments are allocated either way.
		 */
		public PVOInventoryItemContainer(boolean includeContents) {
			if(includeContents) {
				this.contents = new ArrayList<CustomerXML.PVOCartonContentsContainer>();
			}
			this.damages = new ArrayList<CustomerXML.PVOInventoryItemDamageContainer>();
			this.comments = new ArrayList<PVOItemComment>();
		}
		
		public PVOInventoryItem item = new PVOInventoryItem();
		public List<PVOCartonContentsContainer> contents;
		public List<PVOInventoryItemDamageContainer> damages;
		public List<PVOItemComment> comments;
		public List<PVODescriptions> descriptions = new ArrayList<PVODescriptions>();
	}
	
	private static class PVOLoadContainer {
		PVOLoad load = new PVOLoad();
		List<PVOInventoryItemContainer> items = new ArrayList<PVOInventoryItemContainer>(); 
	}
}
