/*
 * Holds the recorded state of one room: the room id, a floor type, a damage flag and a damage
 * text, linked to either a load id or an unload id. save chooses its storage call from PVOLoadID
 * alone, while delete is passed unchanged to the base class.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

/**
 * A PVO room condition.
 */

public class PVORoomCondition extends BasePVODataModel
{

	/**
	 * ID of the condition.
	 */
	private long id;

	/**
	 * ID of the load object if object is instantiated for Origin. It is 0 for
	 * Destination.
	 */
	private long PVOLoadID;
	private long PVOUnloadID;

	private long RoomID;
	private PVOFloorType floorType;
	private boolean HasDamage;
	private String DamageDetail;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getPVOLoadID()
	{
		return PVOLoadID;
	}

	public void setPVOLoadID(long pVOLoadID)
	{
		PVOLoadID = pVOLoadID;
	}

	public long getPVOUnloadID()
	{
		return PVOUnloadID;
	}

	public void setPVOUnloadID(long pVOUnloadID)
	{
		PVOUnloadID = pVOUnloadID;
	}

	public long getRoomID()
	{
		return RoomID;
	}

	public void setRoomID(long roomID)
	{
		RoomID = roomID;
	}

	public void setPVOFloorType(PVOFloorType floorType)
	{
		this.floorType = floorType;
	}

	public PVOFloorType getPVOFloorType()
	{
		return floorType;
	}

	public boolean isHasDamage()
	{
		return HasDamage;
	}

	public void setHasDamage(boolean hasDamage)
	{
		HasDamage = hasDamage;
	}

	public String getDamageDetail()
	{
		return DamageDetail;
	}

	public void setDamageDetail(String damageDetail)
	{
		DamageDetail = damageDetail;
	}

	@Override
	public boolean save()
	{
		// Any load id above zero takes the origin save. Zero or a negative load id goes to the
		// destination save, even if PVOUnloadID is also zero.
		if (PVOLoadID > 0)
			return BusinessRulesPVO.savePVORoomCondition(this);
		else
			return BusinessRulesPVO.savePVODestinationRoomCondition(this);
	}
	
	@Override
	public boolean delete()
	{
		return super.delete();
	}

}
