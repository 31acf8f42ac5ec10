/*
 * Game canvas logic that spawns units into fixed pools of seven slots, places them by rotating the
 * player's offset with fixed-point sine and cosine, moves and animates the player sprite and its
 * hit effects, and saves a score table and a byte grid to an RMS record store. The slot arrays
 * enemies, enemies2 and actorStates are linked by index: spawnUnit and initEffect claim entries
 * from them by their active or used flags. updateAndRender changes player.x and player.y, rotation
 * and the scroll offsets, and decayMotion later eases these values back. loadSave falls back to
 * resetDefaults and then storeSave when the stored record cannot be read.
 */
import com.alcatelonetouchx.CanvasPlus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
		extends CanvasPlus
		implements Runnable
	{

		/**
		 * Per-type value looked up through enemies2[k].type; outside mode 20, a value of 4 or less
		 * lets an enemies2 slot take kind 0, and a value above 4 lets it take kind 1.
		 */
		private int enemyTypes[] = new int[3];
		/**
		 * spawnUnit decrements entry i + 2 for each unit of kind i, so only kinds -2 to 3 fit this
		 * six-entry array.
		 */
		private int checkpointRows[] = new int[6];

		private Image paraImage;

		/**
		 * Claims the first inactive of seven enemy slots, sets its timer to 80 and counts it in
		 * activeUnits. When all seven are active, cursor stays -1 and no counter or position
		 * changes.
		 */
		private void spawnUnit(int i)
		{
			cursor = -1;
			for(int j = 0; j < 7; j++)
			{
				if(enemies[j].active)
					continue;
				cursor = j;
				enemies[cursor].active = true;
				enemies[cursor].timer = 80;
				activeUnits++;
				break;
			}

			if(cursor != -1)
			{
				checkpointRows[i + 2]--;
				enemies[cursor].kind = i;
				int updx;
				int updy;
				if(i <= 1)
				{
					int found = -1;
					for(int k = 0; k < 7; k++)
					{
						// A slot must be unused; in mode 20 any unused slot is accepted, otherwise
						// kind 0 needs an enemyTypes value of 4 or less and kind 1 a value above
						// 4. Only the first seven of the eight enemies2 entries are scanned.
						if(enemies2[k].used != 0 || mode != 20 && (enemyTypes[enemies2[k].type] > 4 || i != 0) && (enemyTypes[enemies2[k].type] <= 4 || i != 1))
						{
							continue;
						}
						enemies2[k].used = 1;
						found = k;
						break;
					}

					// The matched index is kept in typeIndex and reused through updx. With no
					// match, the offset comes from the slot number instead, e.g. slot 2 gives sx
					// 32 and sy 16.
					if((updx = enemies[cursor].typeIndex = found) != -1)
					{
						// Offsets come from a per-level table; a level outside 1 to 5, or an index
						// the level has no case for, leaves sx and sy as the slot last held them.
						if(mode == 20)
						{
							switch(level)
							{
							case 1: // '\001'
								switch(updx)
								{
								default:
									break;

								case 0: // '\0'
									enemies[cursor].sx = 16;
									enemies[cursor].sy = 9;
									break;

								case 1: // '\001'
									enemies[cursor].sx = 10;
									enemies[cursor].sy = 8;
									break;

								case 2: // '\002'
									enemies[cursor].sx = 22;
									enemies[cursor].sy = 8;
									break;
								}
								break;

							case 2: // '\002'
								switch(updx)
								{
								default:
									break;

								case 0: // '\0'
									enemies[cursor].sx = 8;
									enemies[cursor].sy = 8;
									break;

								case 1: // '\001'
									enemies[cursor].sx = 24;
									enemies[cursor].sy = 8;
									break;
								}
								break;

							case 3: // '\003'
							case 5: // '\005'
								switch(updx)
								{
								default:
									break;

								case 0: // '\0'
									enemies[cursor].sx = 16;
									enemies[cursor].sy = 7;
									break;

								case 1: // '\001'
									enemies[cursor].sx = 13;
									enemies[cursor].sy = 11;
									break;

								case 2: // '\002'
									enemies[cursor].sx = 19;
									enemies[cursor].sy = 11;
									break;
								}
								break;

							case 4: // '\004'
								switch(updx)
								{
								default:
									break;

								case 0: // '\0'
									enemies[cursor].sx = 16;
									enemies[cursor].sy = 7;
									break;

								case 1: // '\001'
									enemies[cursor].sx = 14;
									enemies[cursor].sy = 2;
									break;

								case 2: // '\002'
									enemies[cursor].sx = 18;
									enemies[cursor].sy = 2;
									break;
								}
								break;
							}
						} else
						{
							enemies[cursor].sx = enemies2[updx].sx;
							enemies[cursor].sy = enemies2[updx].sy;
						}
					} else
					{
						enemies[cursor].sx = cursor * 16;
						enemies[cursor].sy = cursor * 8;
					}
				} else
				{
					// Kinds above 1 get a zero offset; the active flag was already set in the
					// claim loop above.
					if(level == 3)
						bonusEnabled = false;
					enemies[cursor].active = true;
					enemies[cursor].sx = 0;
					enemies[cursor].sy = 0;
				}
				// rotate the spawn position by the current angle (10-bit fixed point)
				updx = (player.x + (cursor - 1)) * cos(rotation) >> 10;
				updx += player.y * sin(rotation) >> 10;
				updy = (player.x + (cursor - 1)) * sin(rotation) >> 10;
				updy += player.y * cos(rotation) >> 10;
				// Maps the rotated offset to screen units: for updx 0 and updy 0 this gives x = 36
				// * 4 / 9 = 16 and y = 24 / 3 = 8.
				enemies[cursor].x = (updx + 36) * 4 / 9;
				enemies[cursor].y = (updy + 24) / 3;
				// The previous, trail and ghost positions start at the spawn point, so the history
				// of the slot's earlier occupant is not carried over.
				enemies[cursor].prevX = enemies[cursor].x;
				enemies[cursor].prevY = enemies[cursor].y;
				enemies[cursor].trailX = enemies[cursor].x;
				enemies[cursor].trailY = enemies[cursor].y;
				enemies[cursor].ghostX = enemies[cursor].x;
				enemies[cursor].ghostY = enemies[cursor].y;
			}
		}

		/**
		 * Activates effect slot i at (j, k) with a step of one eighth of its distance to the
		 * player's screen point (player.x + 88, player.y + 110). For example, from (40, 60) with
		 * the player at offset 0 the step is sx 6, sy 6. The same index also reads
		 * enemies2[i].type, so both arrays must hold an entry at i.
		 */
		private void initEffect(int i, int j, int k)
		{
			actorStates[i].active = true;
			actorStates[i].x = j;
			actorStates[i].y = k;
			actorStates[i].sx = (player.x + 88 - j) / 8;
			actorStates[i].sy = (player.y + 110 - k) / 8;
			actorStates[i].prevX = actorStates[i].x;
			actorStates[i].prevY = actorStates[i].y;
			actorStates[i].trailX = actorStates[i].x;
			actorStates[i].trailY = actorStates[i].y;
			actorStates[i].ghostX = actorStates[i].x;
			actorStates[i].ghostY = actorStates[i].y;
			if(mode == 20)
			{
				switch(enemies2[i].type)
				{
				case 1: // '\001'
				case 2: // '\002'
				case 4: // '\004'
				case 6: // '\006'
					// In mode 20, types 1, 2, 4 and 6 move at speed 16 except on levels 2, 3 and
					// 5; every other case uses 8.
					switch(level)
					{
					case 1: // '\001'
					case 4: // '\004'
					default:
						actorStates[i].speed = 16;
						break;

					case 2: // '\002'
					case 3: // '\003'
					case 5: // '\005'
						actorStates[i].speed = 8;
						break;
					}
					break;

				default:
					actorStates[i].speed = 8;
					break;
				}
			} else
			{
				actorStates[i].speed = 8;
			}
		}

		/**
		 * Each call steps animTick one unit toward +2 or -2, depending on defaultSpacing, and sets
		 * defaultSpacing to 9 once the limit is reached. It then moves the player by drawDepth: 1,
		 * 2 and 5 move up by 8, down to -24; 3, 4 and 8 move down, up to 16; 1, 3 and 6 move left
		 * by 18, down to -36; 2, 4 and 7 move right, up to 36.
		 */
		private void updateAndRender(Graphics g, int i)
		{
			switch(defaultSpacing)
			{
			case 1: // '\001'
			case 3: // '\003'
			case 6: // '\006'
				if(animTick < 2)
					animTick++;
				else
					defaultSpacing = 9;
				break;

			case 2: // '\002'
			case 4: // '\004'
			case 7: // '\007'
				if(animTick > -2)
					animTick--;
				else
					defaultSpacing = 9;
				break;
			}
			switch(drawDepth)
			{
			case 1: // '\001'
			case 2: // '\002'
			case 5: // '\005'
				player.y -= 8;
				if(player.y < -24)
					player.y = -24;
				if(scrollY > -20)
					scrollY -= 4;
				if(offsetY < 20)
					offsetY += 4;
				break;

			case 3: // '\003'
			case 4: // '\004'
			case 8: // '\b'
				player.y += 8;
				if(player.y > 16)
					player.y = 16;
				if(scrollY < 30)
					scrollY += 4;
				if(offsetY > -20)
					offsetY -= 4;
				break;
			}
			switch(drawDepth)
			{
			case 1: // '\001'
			case 3: // '\003'
			case 6: // '\006'
				player.x -= 18;
				if(player.x < -36)
					player.x = -36;
				if(scrollOffset > -48)
					scrollOffset -= 4;
				break;

			case 2: // '\002'
			case 4: // '\004'
			case 7: // '\007'
				player.x += 18;
				if(player.x > 36)
					player.x = 36;
				if(scrollOffset < 48)
					scrollOffset += 4;
				break;
			}
			int j = player.x + 88;
			int k = player.y + 110;
			// While moving, body frames 1 and 3 snap to 0 and 4. At drawDepth 9, decayMotion runs
			// and column steps one frame per call toward 2.
			if(drawDepth != 9)
			{
				if(column == 1)
					column = 0;
				else
				if(column == 3)
					column = 4;
			} else
			{
				decayMotion();
				// The sprite row is 1 while player.y stays within ±24; above 24 it steps down
				// toward 0, below -24 it steps up toward 2. The body index difficulty * 5 + column
				// therefore needs 15 images.
				difficulty = player.y <= 24 ? player.y >= -24 ? 1 : difficulty != 2 ? difficulty + 1 : 2 : difficulty != 0 ? difficulty - 1 : 0;
				if(column < 2)
					column++;
				else
				if(column > 2)
					column--;
			}
			switch(i)
			{
			default:
				break;

			case 11: // '\013'
				g.drawImage(bodyImages[difficulty * 5 + 1], j, k, 3);
				break;

			case 12: // '\f'
				g.drawImage(bodyImages[difficulty * 5 + 3], j, k, 3);
				break;

			// A nonzero rotation inside ±360 picks a die image by 45-degree sector plus an
			// overlay. For example, -90 gives sector (360 - 90) / 45 = 6, which draws dieImages[6]
			// and then dieImages[10] at j + 3.
			case 0: // '\0'
				if(rotation == 0)
				{
					g.drawImage(bodyImages[difficulty * 5 + column], j, k, 3);
					break;
				}
				int dir = 0;
				if(360 > rotation && rotation > 0)
				{
					dir = rotation / 45;
					g.drawImage(dieImages[rotation / 45], j, k, 3);
				} else
				if(-360 < rotation && rotation < 0)
				{
					dir = (360 + rotation) / 45;
					g.drawImage(dieImages[(360 + rotation) / 45], j, k, 3);
				} else
				{
					g.drawImage(bodyImages[difficulty * 5 + column], j, k, 3);
				}
				switch(dir)
				{
				default:
					break;

				case 2: // '\002'
					g.drawImage(dieImages[9], j, k, 3);
					break;

				case 3: // '\003'
					g.drawImage(dieImages[10], j, k, 3);
					break;

				case 4: // '\004'
					g.drawImage(dieImages[11], j - 6, k, 3);
					g.drawImage(dieImages[9], j + 6, k, 3);
					break;

				case 5: // '\005'
					g.drawImage(dieImages[12], j - 6, k, 3);
					g.drawImage(dieImages[10], j + 6, k, 3);
					break;

				case 6: // '\006'
					g.drawImage(dieImages[10], j + 3, k, 3);
					break;

				case 7: // '\007'
					g.drawImage(dieImages[12], j, k, 3);
					break;
				}
				break;

			case 1: // '\001'
				// Falls through, so state 1 draws the body and then effect frame 0.
				g.drawImage(bodyImages[difficulty * 5 + column], j, k, 3);

			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 5: // '\005'
			case 6: // '\006'
			case 7: // '\007'
			case 8: // '\b'
				// Maps states 1 to 8 onto effect frames 0 to 7.
				drawEffectFrame(g, i - 1, j, k);
				break;
			}
		}

		/**
		 * Frame 2 falls through into frame 3, so it draws its two images and then frame 3's three
		 * images and plays the sound. Sound effect 0 plays on frames 0, 2, 3 and 6.
		 */
		private void drawEffectFrame(Graphics g, int i, int j, int k)
		{
			switch(i)
			{
			default:
				break;

			case 0: // '\0'
				playSoundEffect(0);
				g.drawImage(effectImages[0], j, k, 3);
				break;

			case 1: // '\001'
				g.drawImage(effectImages[1], j, k, 3);
				g.drawImage(effectImages[0], j + 8, k + 8, 3);
				break;

			case 2: // '\002'
				g.drawImage(effectImages[1], j, k, 3);
				g.drawImage(effectImages[1], j + 8, k + 8, 3);

			case 3: // '\003'
				playSoundEffect(0);
				g.drawImage(effectImages[2], j, k, 3);
				g.drawImage(effectImages[1], j + 8, k + 8, 3);
				g.drawImage(effectImages[0], j - 12, k - 4, 3);
				break;

			case 4: // '\004'
				g.drawImage(effectImages[2], j + 8, k + 8, 3);
				g.drawImage(effectImages[1], j - 12, k - 4, 3);
				g.drawImage(effectImages[0], j + 4, k - 6, 3);
				break;

			case 5: // '\005'
				g.drawImage(effectImages[1], j - 12, k - 4, 3);
				g.drawImage(effectImages[1], j + 4, k - 6, 3);
				break;

			case 6: // '\006'
				playSoundEffect(0);
				g.drawImage(effectImages[2], j - 12, k - 4, 3);
				g.drawImage(effectImages[1], j + 4, k - 6, 3);
				break;

			case 7: // '\007'
				g.drawImage(effectImages[2], j + 4, k - 6, 3);
				break;
			}
		}

		/**
		 * Moves each value toward a rest band by a fixed step per call. rotation stops within ±4
		 * and offsetY within ±1. scrollY settles between -15 and -13, e.g. -12 becomes -14 and
		 * then stays. animTick moves toward 0 only when the game is not paused.
		 */
		private void decayMotion()
		{
			if(!paused)
			{
				if(animTick > 0)
					animTick--;
				else
				if(animTick < 0)
					animTick++;
			}
			if(offsetY >= 2)
				offsetY -= 2;
			else
			if(offsetY <= -2)
				offsetY += 2;
			if(rotation >= 5)
				rotation -= 5;
			else
			if(rotation <= -5)
				rotation += 5;
			if(scrollY >= -12)
				scrollY -= 2;
			else
			if(scrollY <= -16)
				scrollY += 2;
			if(scrollOffset >= 4)
				scrollOffset -= 4;
			else
			if(scrollOffset <= -4)
				scrollOffset += 4;
		}

		/**
		 * The loop writes entries 0 to 6 on both passes, so they end with the second pass's
		 * values, 2500 / 10 = 250 down to 40. Entries 7 to 13 keep their current contents.
		 */
		private void resetDefaults()
		{
			activeFlags[0] = false;
			activeFlags[1] = true;
			activeFlags[2] = true;
			for(int i = 0; i < 2; i++)
			{
				int j = i == 0 ? 1 : 10;
				scores[0] = 2500 / j;
				initials[0][0] = 'T';
				initials[0][1] = 'O';
				initials[0][2] = 'P';
				marks[0] = 0;
				scores[1] = 1800 / j;
				initials[1][0] = 'G';
				initials[1][1] = 'U';
				initials[1][2] = 'N';
				marks[1] = 1;
				scores[2] = 1500 / j;
				initials[2][0] = 'M';
				initials[2][1] = 'A';
				initials[2][2] = 'V';
				marks[2] = 1;
				scores[3] = 1000 / j;
				initials[3][0] = 'I';
				initials[3][1] = 'C';
				initials[3][2] = 'E';
				marks[3] = 0;
				scores[4] = 800 / j;
				initials[4][0] = 'V';
				initials[4][1] = 'I';
				initials[4][2] = 'P';
				marks[4] = 1;
				scores[5] = 600 / j;
				initials[5][0] = 'B';
				initials[5][1] = 'R';
				initials[5][2] = 'D';
				marks[5] = 0;
				scores[6] = 400 / j;
				initials[6][0] = 'G';
				initials[6][1] = 'U';
				initials[6][2] = 'Z';
				marks[6] = 0;
			}

			// The grid is two 28-byte halves with the same layout: bytes 0 to 6 are cleared, 7 to
			// 12 are preset, and 13 to 27 are cleared in rows of three.
			for(int k = 0; k < 7; k++)
			{
				grid[k] = 0;
				grid[28 + k] = 0;
			}

			grid[7] = 1;
			grid[8] = 1;
			grid[9] = 14;
			grid[10] = 14;
			grid[11] = 14;
			grid[12] = 35;
			grid[35] = 1;
			grid[36] = 1;
			grid[37] = 16;
			grid[38] = 16;
			grid[39] = 16;
			grid[40] = 35;
			for(int l = 0; l < 5; l++)
			{
				grid[13 + l * 3] = 0;
				grid[14 + l * 3] = 0;
				grid[15 + l * 3] = 0;
				grid[13 + l * 3 + 28] = 0;
				grid[14 + l * 3 + 28] = 0;
				grid[15 + l * 3 + 28] = 0;
			}

			finished = false;
		}

		/**
		 * Reads the newest record, found as getNextRecordID() - 1. The field order must match
		 * storeSave exactly: three flags, then for each j the table entries j and 7 + j
		 * interleaved, then 56 grid bytes and finished. Any exception, such as the store not
		 * existing (create is false), leads to rebuilt defaults that are written back.
		 */
		private void loadSave()
		{
			try
			{
				recordStore = RecordStore.openRecordStore("tg3_save", false);
				recordBytes = recordStore.getRecord(recordStore.getNextRecordID() - 1);
				inputBuffer = new ByteArrayInputStream(recordBytes);
				dataIn = new DataInputStream(inputBuffer);

				for(int i = 0; i < 3; i++)
				{
					activeFlags[i] = dataIn.readBoolean();
				}

				for(int j = 0; j < 7; j++)
				{
					scores[j] = dataIn.readInt();
					marks[j] = dataIn.readInt();
					initials[j][0] = dataIn.readChar();
					initials[j][1] = dataIn.readChar();
					initials[j][2] = dataIn.readChar();
					scores[7 + j] = dataIn.readInt();
					marks[7 + j] = dataIn.readInt();
					initials[7 + j][0] = dataIn.readChar();
					initials[7 + j][1] = dataIn.readChar();
					initials[7 + j][2] = dataIn.readChar();
				}

				dataIn.read(grid);
				finished = dataIn.readBoolean();
			}
			catch(Exception exception)
			{
				resetDefaults();
				storeSave();
				return;
			}
			finally
			{
				try
				{
					if(recordStore != null)
						recordStore.closeRecordStore();
					if(inputBuffer != null)
						inputBuffer.close();
					if(dataIn != null)
						dataIn.close();
				}
				catch(Exception throwable)
				{ }
				// The shared stream fields are cleared so the record data can be collected; the
				// finally block also runs after the return in the catch.
				recordBytes = null;
				inputBuffer = null;
				dataIn = null;
				recordStore = null;
				System.gc();
			}
		}

		/**
		 * Deletes the whole store first so the one record added below is the newest, which is the
		 * one loadSave reads. A failed delete, as on the first save, is ignored.
		 */
		private void storeSave()
		{
			try
			{
				RecordStore.deleteRecordStore("tg3_save");
			}
			catch(Exception throwable)
			{ }
			try
			{
				outputBuffer = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(outputBuffer);
				for(int i = 0; i < 3; i++)
					dataOut.writeBoolean(activeFlags[i]);

				for(int j = 0; j < 7; j++)
				{
					dataOut.writeInt(scores[j]);
					dataOut.writeInt(marks[j]);
					dataOut.writeChar(initials[j][0]);
					dataOut.writeChar(initials[j][1]);
					dataOut.writeChar(initials[j][2]);
					dataOut.writeInt(scores[7 + j]);
					dataOut.writeInt(marks[7 + j]);
					dataOut.writeChar(initials[7 + j][0]);
					dataOut.writeChar(initials[7 + j][1]);
					dataOut.writeChar(initials[7 + j][2]);
				}

				dataOut.write(grid);
				dataOut.writeBoolean(finished);
				recordBytes = outputBuffer.toByteArray();
				recordStore = RecordStore.openRecordStore("tg3_save", true);
				recordStore.addRecord(recordBytes, 0, recordBytes.length);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			finally
			{
				try
				{
					if(recordStore != null)
						recordStore.closeRecordStore();
					if(outputBuffer != null)
						outputBuffer.close();
					if(dataOut != null)
						dataOut.close();
				}
				catch(Exception throwable1)
				{ }
				recordBytes = null;
				outputBuffer = null;
				dataOut = null;
				recordStore = null;
			}
			System.gc();
		}

		// random number in [i, j)
		private static int randomInRange(int i, int j)
		{
			// The unsigned shift clears the sign bit, so the remainder is never negative. j must
			// exceed i, e.g. (3, 7) yields 3 to 6.
			return ((new Random()).nextInt() >>> 1) % (j - i) + i;
		}

		public Image backBuffer;
		public Graphics bufferGraphics;
		/**
		 * Direction code read by updateAndRender; 9 means no movement and triggers recentering.
		 */
		public int drawDepth;
		public int languageIndex;
		public int cursor;
		public int rotation;
		public int scrollY;
		public int scrollOffset;
		public Player player;
		public Enemy enemies[] = new Enemy[7];
		public Actor enemies2[] = new Actor[8];
		public Bullet actorStates[] = new Bullet[7];
		public int score;
		public int mode;
		public int difficulty2;
		public int bonus2;
		public int level;
		public int frame;
		public int animTick;
		public boolean paused;
		public int activeUnits;
		public boolean bonusEnabled;
		public boolean activeFlags[] = new boolean[3];
		public Image bodyImages[];
		public Image effectImages[];
		public Image dieImages[];
		/**
		 * Two tables of seven entries, at 0 to 6 and at 7 to 13, saved and loaded in pairs.
		 */
		private int scores[] = new int[14];
		private char initials[][] = new char[14][3];
		private int marks[] = new int[14];
		/**
		 * Saved and loaded as 56 raw bytes after the score tables.
		 */
		private byte grid[] = new byte[56];
		public int idleCount = 0;
		public boolean finished = false;
		public int anim;
		public int bonusBase;
		public int selectedSlot;
		/**
		 * Any value outside 1 to 4, 6 and 7 leaves animTick unchanged in updateAndRender; 9 is the
		 * resting value.
		 */
		public int defaultSpacing = 9;
		public int offsetY;
		public int difficulty;
		public int column;
		/**
		 * Scratch fields used only during loadSave and storeSave and set back to null afterwards.
		 */
		public byte recordBytes[];
		public RecordStore recordStore;
		private ByteArrayInputStream inputBuffer;
		private DataInputStream dataIn;
		private ByteArrayOutputStream outputBuffer;
		private DataOutputStream dataOut;


	}
